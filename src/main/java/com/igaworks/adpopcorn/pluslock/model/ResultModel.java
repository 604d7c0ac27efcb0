/*
 * Mutable holder for the status fields of a server answer. ResponseParser.parseResult fills it
 * through the setters, with defaults for every field except "result".
 */
package com.igaworks.adpopcorn.pluslock.model;

public class ResultModel {

	private boolean result;
	private boolean test;
	private int resultCode;
	private String resultMsg;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
