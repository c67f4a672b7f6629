package com.BriteVio.apps;

/** Stand-in for the Ninth ad SDK wrapper, whose SDK is not here; it shows no ad. */
class NinthAdNetwork extends EmptyAdNetwork {
}
