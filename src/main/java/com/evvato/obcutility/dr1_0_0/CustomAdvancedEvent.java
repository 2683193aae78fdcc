package com.evvato.obcutility.dr1_0_0;

import com.evvato.duet.devicesdk.base.TypeSafeEnumBase;

/**
 * @brief Driver specific advanced events
 * This list contains all driver specific events.
 */
public class CustomAdvancedEvent extends TypeSafeEnumBase {
  public static final CustomAdvancedEvent MSG = new CustomAdvancedEvent("MSG");
  /**
   * Protected so that instances come only from constants like MSG or from subclasses.
   */
  protected CustomAdvancedEvent(String type) {
    super(type);
  }
}
