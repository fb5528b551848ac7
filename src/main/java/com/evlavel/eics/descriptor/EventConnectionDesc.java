package com.evlavel.eics.descriptor;

/**
 * Describes the connection events come in on. It holds the EIS specific event connection spec.
 */
public abstract class EventConnectionDesc extends ConnectionDesc {
}
