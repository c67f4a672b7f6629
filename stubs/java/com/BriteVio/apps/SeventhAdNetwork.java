package com.BriteVio.apps;

/** Stand-in for the Seventh ad SDK wrapper, whose SDK is not here; it shows no ad. */
class SeventhAdNetwork extends EmptyAdNetwork {
}
