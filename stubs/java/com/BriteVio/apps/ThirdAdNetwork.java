package com.BriteVio.apps;

/** Stand-in for the Third ad SDK wrapper, whose SDK is not here; it shows no ad. */
class ThirdAdNetwork extends EmptyAdNetwork {
}
