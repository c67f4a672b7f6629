package com.BriteVio.apps;

/** Stand-in for the Eighth ad SDK wrapper, whose SDK is not here; it shows no ad. */
class EighthAdNetwork extends EmptyAdNetwork {
}
