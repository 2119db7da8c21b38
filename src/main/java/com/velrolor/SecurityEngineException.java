package com.velrolor;

import java.util.Locale;

/**
 * An error of the security engine: its status number and the text that ErrorMsg.xml gives for it,
 * in Chinese or English by the locale.
 */
public class SecurityEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	private int m_status;

	protected String m_message;

	public SecurityEngineException() {
	}

	public SecurityEngineException(int status) {
		m_status = status;
		m_message = errnum2str(status);
	}

	public int getStatus() {
		return m_status;
	}

	@Override
	public String getMessage() {
		return m_message;
	}

	/**
	 * The text of an error number; the number itself while the table has no text for it.
	 */
	protected String errnum2str(int err) {
		SecurityEngineExceptionData data = SecurityEngineExceptionData.getInstance();
		String text = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())
				? data.getChineseDesc(err) : data.getEnglisDesc(err);
		return text == null || text.isEmpty() ? String.valueOf(err) : text;
	}
}
