// Stand-in for the SMTP client library's MessagingException: the checked exception that
// SmtpClient.sendMail() throws when a mail cannot be sent; not the real library.
package com.ideamine.smtpclient;

public class MessagingException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessagingException(String message) {
		super(message);
	}

	public MessagingException(String message, Throwable cause) {
		super(message, cause);
	}
}
