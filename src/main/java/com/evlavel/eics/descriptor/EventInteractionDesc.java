package com.evlavel.eics.descriptor;

/**
 * Describes the events a listener receives. It holds the EIS specific event interaction spec.
 */
public abstract class EventInteractionDesc extends InteractionDesc {
}
