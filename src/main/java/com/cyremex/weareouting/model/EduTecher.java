package com.cyremex.weareouting.model;

/**
 * A teacher row (only used as the item type of TecherAdapter).
 */
public class EduTecher {
}
