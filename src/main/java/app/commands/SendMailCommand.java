package app.commands;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

import app.lexer.TemplateParser;

public class SendMailCommand extends BaseCommand {

	/* package */ SendMailCommand() {
		names = new String[] {"sm", "wrmwrmwrmwrm"};
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		final String[] argumentList;
		// Needs a sender, a subject and at least one body word. Fewer tokens are ignored without a
		// message.
		if((argumentList = arguments.trim().split(" +")).length < 3)
			return;

		final File[] sent = console.imageRoot.getFile("/system/email").listFiles((dir, name) -> {
			// Accepts only names ending in ".data" with exactly six characters before it.
			if(name.toLowerCase().endsWith(".data") && name.length() == 11) return true;
			return false;
		});

		assert sent != null;

		// listFiles gives no order, so the names are sorted. The new id is one more than the last
		// file's number, padded to six digits: 000041.data becomes 000042.data, and the first mail
		// is 000001.data.
		Arrays.sort(sent);
		String outId = sent.length == 0 ? "000000.data" : sent[sent.length - 1].getName();
		outId = outId.replaceAll("\\.data$", "");
		outId = String.format("%06d.data", Integer.parseInt(outId) + 1);

		try(OutputStreamWriter out = this.console.imageRoot.openWriter("/system/email/" + outId, false)) {
			IOUtils.write("FROM: " + argumentList[0] + "\n", out);
			IOUtils.write("SUBJECT: " + argumentList[1] + "\n", out);
			// A lone "." line separates the header from the body. The final "." ends the body.
			IOUtils.write(".\n", out);
			// The body is everything after the sender and subject words, and each colon starts a
			// new line. For example, "hi:bye" becomes two lines.
			for(final String line : arguments.trim().split(" +", 3)[2].split(":"))
				IOUtils.write(line + "\n", out);

			IOUtils.write(".", out);
		} catch(IOException ignored) {}
	}
}
