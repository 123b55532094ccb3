/*
 * Carries the server's reply to a login as plain fields with getters and setters, with no logic of
 * its own; the error code and message sit beside the user data in one object.
 */
package com.quasania.model;

/**
 * Esito del login restituito dal server
 */
public class LoginResultGame {

	/**
	 * A primitive, so it reads 0 when the reply sets no id.
	 */
	private long id;
	private String username;
	private String facebookId;
	private String locale;
	/**
	 * Boxed, unlike id, so it can be null when the reply carries no value.
	 */
	private Long totquotepreviste;
	private String errorCode;
	private String errorMessage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public Long getTotquotepreviste() {
		return totquotepreviste;
	}

	public void setTotquotepreviste(Long totquotepreviste) {
		this.totquotepreviste = totquotepreviste;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
