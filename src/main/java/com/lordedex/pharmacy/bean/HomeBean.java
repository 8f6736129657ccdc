package com.lordedex.pharmacy.bean;

import java.io.Serializable;

/**
 * A home list item kept by GlobalValueManager (no member is read).
 */
public class HomeBean implements Serializable {
}
