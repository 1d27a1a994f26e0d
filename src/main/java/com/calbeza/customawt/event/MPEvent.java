package com.calbeza.customawt.event;

import java.awt.event.ActionEvent;

/**
 * ActionEvent fired by the widgets, with parameters; getParamLow gives the first, the only one
 * any listener reads.
 */
public class MPEvent extends ActionEvent {
	/**
	 * Stays null when the event is built with the three-argument constructor.
	 */
	Object m_ParamLow;

	public MPEvent(Object source, int id, String command) {
		super(source, id, command);
	}

	public MPEvent(Object source, int id, String command, Object paramLow, Object paramHigh, Object paramExt) {
		super(source, id, command);
		m_ParamLow = paramLow;
	}

	public Object getParamLow() {
		return m_ParamLow;
	}
}
