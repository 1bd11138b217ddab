/*
 * Empty class whose instances convey nothing beyond their type.
 */
package com.jd.o2o.lp.domain.event.menu;

public class OpenMenuEvent {

}
