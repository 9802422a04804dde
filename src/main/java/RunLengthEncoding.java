/*
 * Run-length encodes and decodes strings typed into input dialogs, showing each step in a small
 * window. run asks for a string to encode, then for one to decode. Each method opens its own
 * frame. After every run it rewrites the text field with the finished output followed by the
 * unconsumed input, then pauses.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RunLengthEncoding {

	public static void run() {

		try {

			encodeString(JOptionPane.showInputDialog("Enter string to encode:"));

			decodeString(JOptionPane.showInputDialog("Enter string to decode:"));

		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Counts equal neighbouring characters and emits each run as its count followed by the
	 * character, so "aaab" gives "3a1b".
	 */
	public static String encodeString(String stringToEncode) throws InterruptedException {

		StringBuilder encodedString = new StringBuilder();

		String animatedString = new String(stringToEncode);

		JFrame dialog = new JFrame();

		JTextField dialogText = new JTextField();

		dialogText.setText(animatedString);

		dialogText.setPreferredSize(new Dimension(500, 50));

		dialogText.setFont(new Font("monospaced", Font.PLAIN, 15));

		dialog.setLocation(200, 100);

		dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		dialog.add(dialogText);

		dialog.pack();

		dialog.setVisible(true);

		// Holds the original text on screen for two seconds before the runs begin to collapse.
		Thread.sleep(2000);

		int charCounter = 0;

		char[] charArray = stringToEncode.toCharArray();

		for (int i = 0; i < stringToEncode.length(); i++) {

			char character = charArray[i];

			charCounter++;

			// A run ends at the last index or where the next character differs; testing the last
			// index first keeps i + 1 inside the array.
			if (i == stringToEncode.length() - 1 || charArray[i + 1] != character) {

				encodedString.append(charCounter).append(character);

				charCounter = 0;

				// After "3a" is built from "aaab", the field shows "3a" plus the remaining "b".
				animatedString = encodedString.toString() + stringToEncode.substring(i + 1);

				dialogText.setText(animatedString);

				Thread.sleep(100);
			}

		}

		return encodedString.toString();
	}

	public static String decodeString(String stringToDecode) throws InterruptedException {

		try {

			StringBuilder decodedString = new StringBuilder();

			String animatedString = new String(stringToDecode);

			JFrame dialog = new JFrame();

			JTextField dialogText = new JTextField();

			dialogText.setText(animatedString);

			dialogText.setPreferredSize(new Dimension(500, 50));

			dialogText.setFont(new Font("monospaced", Font.PLAIN, 15));

			dialog.setLocation(200, 100);

			dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			dialog.add(dialogText);

			dialog.pack();

			dialog.setVisible(true);

			char[] charArray = stringToDecode.toCharArray();

			// Reads the input as pairs of a one-digit count and a character, so "3a1b" becomes
			// "aaab"; a count of 0 appends nothing.
			for (int i = 0; i < stringToDecode.length(); i += 2) {

				int charCount = Integer.parseInt(charArray[i] + "");

				char character = charArray[i + 1];

				char[] charsToAppend = new char[charCount];

				Arrays.fill(charsToAppend, character);

				decodedString.append(new String(charsToAppend));

				// the count and the character at i and i + 1 are consumed
				animatedString = decodedString.toString() + stringToDecode.substring(i + 2);

				dialogText.setText(animatedString);

				Thread.sleep(100);
			}

			return decodedString.toString();

		} catch (Throwable t) {

			// Any failure in the loop, such as an odd length, a non-digit count or an interrupted
			// sleep, surfaces as this exception naming the input.
			throw new IllegalStateException("Failed to decode string: " + stringToDecode);
		}
	}
}
