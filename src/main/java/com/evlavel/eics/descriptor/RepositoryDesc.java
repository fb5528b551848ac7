package com.evlavel.eics.descriptor;

/**
 * Describes the connection to the repository that catalogs and schemas are read from.
 */
public abstract class RepositoryDesc extends ConnectionDesc {
}
