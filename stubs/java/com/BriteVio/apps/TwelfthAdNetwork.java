package com.BriteVio.apps;

/** Stand-in for the Twelfth ad SDK wrapper, whose SDK is not here; it shows no ad. */
class TwelfthAdNetwork extends EmptyAdNetwork {
}
