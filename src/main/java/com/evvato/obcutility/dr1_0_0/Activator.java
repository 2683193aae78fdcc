package com.evvato.obcutility.dr1_0_0;

import com.evvato.duet.devicesdk.base.ModuleActivator;

/**
 * Activator for the module.
 */
public class Activator extends ModuleActivator {
}
