/*
 * Wraps a container given at construction; the final field is never reassigned.
 */
package com.github.salomonbrys.kodein;

/**
 * Holds a {@code Container}.
 */
public class JKodein {
    private final Container _container;

    public JKodein(Container container) {
        _container = container;
    }

}
