/*
 * Holds one error entry as five independent string fields (code, message, English text, Chinese
 * text and Chinese description), filled through setters after construction with the no-argument
 * constructor and read back through getters; no field is validated or derived from another.
 */
package com.velrolor;

class ErrorMsg {

	private String ErrorCode;

	private String ErrorMessage;

	private String ErrorEnglish;

	private String ErrorChinese;

	private String ErrorChineseDesc;

	public ErrorMsg() {
	}

	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public String getErrorEnglish() {
		return ErrorEnglish;
	}

	public void setErrorEnglish(String errorEnglish) {
		ErrorEnglish = errorEnglish;
	}

	public String getErrorChinese() {
		return ErrorChinese;
	}

	public void setErrorChinese(String errorChinese) {
		ErrorChinese = errorChinese;
	}

	public String getErrorChineseDesc() {
		return ErrorChineseDesc;
	}

	public void setErrorChineseDesc(String errorChineseDesc) {
		ErrorChineseDesc = errorChineseDesc;
	}

	@Override
	public String toString() {

		// Builds a single-line debug text of all five fields; any field never set prints as
		// "null".
		return "ErrorMsg To String(ErrorCode :+" + ErrorCode + "   ErrorMessage:"
				+ ErrorMessage + "   ErrorEnglish:" + ErrorEnglish
				+ "   ErrorChinese" + ErrorChinese + "   ErrorChineseDesc:"
				+ ErrorChineseDesc + ")";
	}

}
