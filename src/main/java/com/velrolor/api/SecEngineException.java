/*
 * Exception carrying either an error number, handed to the parent, or a message written straight
 * into the inherited m_message field.
 */
package com.velrolor.api;

import com.velrolor.SecurityEngineException;

/**
* 异常处理类
*/
public class SecEngineException extends SecurityEngineException {
	private static final long serialVersionUID = 1L;

	public SecEngineException(int err) {
		super(err);
	}

	public SecEngineException(String msg) {
		m_message = msg;
	}

	@Override
	protected String errnum2str(int err) {
		// 父类处理通用异常
		return super.errnum2str(err);
	}
}
