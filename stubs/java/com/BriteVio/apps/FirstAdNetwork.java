package com.BriteVio.apps;

/** Stand-in for the First ad SDK wrapper, whose SDK is not here; it shows no ad. */
class FirstAdNetwork extends EmptyAdNetwork {
}
