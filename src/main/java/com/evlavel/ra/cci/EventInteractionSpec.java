package com.evlavel.ra.cci;

import javax.resource.cci.InteractionSpec;

/**
 * Marks the interaction specs that describe inbound events rather than calls.
 */
public interface EventInteractionSpec extends InteractionSpec {
}
