// Stand-in for the SMTP client library's SmtpClient: a small mail sender handing on to JavaMail
// (javax.mail); not the real library.
package com.ideamine.smtpclient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Builds one plain-text mail and sends it with sendMail(). The SMTP server is taken from the
 * standard mail.smtp.host and mail.smtp.port system properties.
 */
public class SmtpClient {

	private String fromAddress;
	private String fromName;
	private final List<String[]> toAddresses = new ArrayList<String[]>();
	private String subject = "";
	private String content = "";

	public SmtpClient() {
	}

	public void setFromAddress(String address, String name) {
		this.fromAddress = address;
		this.fromName = name;
	}

	/**
	 * Adds a recipient; each call adds one more, so a mail may go to several addresses.
	 */
	public void setToAddress(String address, String name) {
		toAddresses.add(new String[] { address, name });
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Sends the mail through JavaMail. Any failure, including a missing sender or recipient,
	 * is thrown as this package's MessagingException.
	 */
	public void sendMail() throws MessagingException {
		if (fromAddress == null) {
			throw new MessagingException("No sender address set");
		}
		if (toAddresses.isEmpty()) {
			throw new MessagingException("No recipient address set");
		}
		try {
			Session session = Session.getInstance(System.getProperties());
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(fromAddress, fromName, "UTF-8"));
			for (String[] to : toAddresses) {
				message.addRecipient(Message.RecipientType.TO,
						new InternetAddress(to[0], to[1], "UTF-8"));
			}
			message.setSubject(subject, "UTF-8");
			message.setText(content == null ? "" : content, "UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (javax.mail.MessagingException e) {
			throw new MessagingException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}
}
