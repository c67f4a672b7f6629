package com.BriteVio.apps;

/** Stand-in for the Second ad SDK wrapper, whose SDK is not here; it shows no ad. */
class SecondAdNetwork extends EmptyAdNetwork {
}
