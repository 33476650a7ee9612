package com.yf.lib.squareup.otto;

/**
 * A method that would hand its event to each new subscriber. This fork has no producer
 * annotation, so the finder never creates one; the type stays for Finder's signature.
 */
final class EventProducer {
}
