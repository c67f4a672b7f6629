package com.BriteVio.apps;

/** Stand-in for the Eleventh ad SDK wrapper, whose SDK is not here; it shows no ad. */
class EleventhAdNetwork extends EmptyAdNetwork {
}
