// Stand-in for the controller's module SDK, which cannot be had: only what the module uses.
package com.evvato.duet.devicesdk.base;

/**
 * Starts a module's device class when the controller starts the module's bundle.
 */
public class ModuleActivator {
}
