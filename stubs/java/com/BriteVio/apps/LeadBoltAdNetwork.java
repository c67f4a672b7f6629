package com.BriteVio.apps;

/** Stand-in for the LeadBolt ad SDK wrapper, whose SDK is not here; it shows no ad. */
class LeadBoltAdNetwork extends EmptyAdNetwork {
}
