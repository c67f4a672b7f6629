package com.BriteVio.apps;

/** Stand-in for the Tenth ad SDK wrapper, whose SDK is not here; it shows no ad. */
class TenthAdNetwork extends EmptyAdNetwork {
}
