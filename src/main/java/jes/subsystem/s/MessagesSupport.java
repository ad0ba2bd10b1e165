package jes.subsystem.s;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;

/**
 * Static access to the application context's messages. Declared in applicationContext.xml.
 */
public class MessagesSupport implements MessageSourceAware {

	private static MessageSource messageSource;

	@Override
	public void setMessageSource(MessageSource source) {
		messageSource = source;
	}

	/**
	 * The message of code, defaultMessage where no message is defined for it.
	 */
	public static String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
		return messageSource.getMessage(code, args, defaultMessage, locale == null ? Locale.getDefault() : locale);
	}
}
