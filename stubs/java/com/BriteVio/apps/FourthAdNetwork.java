package com.BriteVio.apps;

/** Stand-in for the Fourth ad SDK wrapper, whose SDK is not here; it shows no ad. */
class FourthAdNetwork extends EmptyAdNetwork {
}
