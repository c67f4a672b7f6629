package com.BriteVio.apps;

/** Stand-in for the Fifth ad SDK wrapper, whose SDK is not here; it shows no ad. */
class FifthAdNetwork extends EmptyAdNetwork {
}
