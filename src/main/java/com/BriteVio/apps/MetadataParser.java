package com.BriteVio.apps;

/** Owner that {@link MetadataHolder} names as its outer object; it holds nothing itself. */
final class MetadataParser {
}
