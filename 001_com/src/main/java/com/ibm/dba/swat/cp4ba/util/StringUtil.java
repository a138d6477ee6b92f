package com.ibm.dba.swat.cp4ba.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String templateFieldStart = "\\$\\{";
	private static final String templateFieldEnd = "\\}";
	/**
	 * The derived regex is "\$\{([^}]+)\}", which matches "${name}" with a non-empty name that
	 * contains no "}".
	 */
	private static final String templateRegex = templateFieldStart + "([^" + templateFieldEnd.substring(templateFieldEnd.length()-1) + "]+)" + templateFieldEnd;
	
	private static final Pattern templatePattern = Pattern.compile(templateRegex);
	
	 private static class RandomString {

		    /**
		     * Generate a random string.
		     */
		    public String nextString() {
		        // The same buffer is refilled on every call, so one instance is not suitable for
		        // concurrent use.
		        for (int idx = 0; idx < buf.length; ++idx)
		            buf[idx] = symbols[random.nextInt(symbols.length)];
		        return new String(buf);
		    }

		    public static final String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		    public static final String lower = upper.toLowerCase(Locale.ROOT);

		    public static final String digits = "0123456789";

		    public static final String alphanum = upper + lower + digits;
		    
		    public static final String alphanumUpper = upper + digits;
		    public static final String alphanumLower = lower + digits;

		    private final Random random;

		    private final char[] symbols;

		    private final char[] buf;

		    public RandomString(int length, Random random, String symbols) {
		        if (length < 1) throw new IllegalArgumentException();
		        // At least two symbols are required so that the output can vary.
		        if (symbols.length() < 2) throw new IllegalArgumentException();
		        this.random = Objects.requireNonNull(random);
		        this.symbols = symbols.toCharArray();
		        this.buf = new char[length];
		    }
		}
	 
	 public static String getRandomAlphaNumericString(int len) {
		 	// A length below 1 is raised to 1, so these methods always return at least one
		 	// character.
		 	final RandomString stringGen = new RandomString(Math.max(len, 1), ThreadLocalRandom.current(), RandomString.alphanum); 
		 	return stringGen.nextString();
	 };
	 
	 public static String getRandomAlphaNumericUpperString(int len) {
		 	final RandomString stringGen = new RandomString(Math.max(len, 1), ThreadLocalRandom.current(), RandomString.alphanumUpper); 
		 	return stringGen.nextString();
	 };
	 
	 public static String getRandomAlphaNumericLowerString(int len) {
		 	final RandomString stringGen = new RandomString(Math.max(len, 1), ThreadLocalRandom.current(), RandomString.alphanumLower); 
		 	return stringGen.nextString();
	 };


	/**
	 * Joins the elements of an array to a delimited string
	 * @param input The array
	 * @param delimiterP The delimiter used to glue all elements together
	 * @return The delimited strings constructed from the elements
	 */
	public static String join(Object[] input, String delimiterP) {
		if (input == null) {
			return null;
		}
		
		final String delimiter = Objects.toString(delimiterP, "");
		final StringJoiner joiner = new StringJoiner(delimiter);
		
		for (int i = 0; i < input.length; i++) {
			joiner.add(Objects.toString(input[i], ""));
		}
		
		return joiner.toString();
	}
	
	/**
	 * Extracts all upper case letters of a String.
	 * @param input The input String
	 * @param maxLength The maximum number of upper case letters to be extracted, no limit if null
	 * @param defaultValue The default value to be returned if the input String does not contain any upper case letter
	 * @return The extracted upper case letters, the default value if none were found, or an empty String if input is null
	 */
	public static String getAllUpperCaseLetters(String input, Integer maxLength, String defaultValue) {
		if (input == null) {
			return "";
		}
		
		String result = "";
		
		for (int i = 0; i < input.length(); i++) {
			if (Character.isUpperCase(input.charAt(i))) {
				result += input.charAt(i);
			}
			
			// The limit is checked after every character, so a maxLength of 0 only ends the loop
			// early when no upper case letter has been added yet; otherwise the limit is never
			// reached and all letters are returned.
			if (maxLength != null && result.length() == maxLength) {
				return result;
			}
		}
		
		if (result.length() == 0) {
			return defaultValue;
		} else {
			return result;
		}
	}
	
	/**
	 * Replaces variables in a String with values of provided map
	 * @param input The input String to mutate
	 * @param values The map of values to search for and replace
	 * @param failWithException If no value for the replacement variable can be found the invocation will fail with IllegalArgumentException, otherwise will be replaced with -not found-
	 * @return Mutated String
	 */
	public static String format(String input, Map<String, String> values, boolean failWithException) {
		Matcher m = templatePattern.matcher(input);
		
		StringBuilder result = new StringBuilder();
		
		while (m.find()) {
			// Only the part before the first dot is used as the key, so "${a.b}" looks up "a".
			String[] found = m.group(1).split("\\" + ".");
			
			String value = values.get(found[0].trim());
			
			if (value == null && failWithException) {
				throw new IllegalArgumentException("Replacement value for '" + "{" + found[0].trim() + "}" + "' not found");
			}
			
			
			// appendReplacement copies the input up to the placeholder the Matcher found and then
			// the value, so a value that itself reads like a placeholder is never matched again;
			// quoteReplacement keeps "$" and "\" in values literal.
			m.appendReplacement(result, Matcher.quoteReplacement((value != null) ? value : "-not found-"));
		}
		m.appendTail(result);
		
		return result.toString();
	}
	
	/**
	 * Encodes each character of the String as two bytes (high byte first, no BOM) and Base64 encodes the result.
	 * @param input String to encode.
	 * @return base64 encoded String Object
	 */
	public static String utf16EncodeString(String input) {
		// Each char needs Character.SIZE/Byte.SIZE = 16/8 = 2 bytes, so "ab" becomes 4 bytes.
		byte[] encodedByteAr = new byte[input.length() * (Character.SIZE/ Byte.SIZE)];
		
		int pos = 0;
		for (int i = 0; i < input.length(); i++) {
			// Both branches write the high byte first; chars below 256 simply have a high byte of
			// zero.
			if (input.charAt(i) >= 256) {
				encodedByteAr[pos++] = (byte) (input.charAt(i) >>> 8);			
				encodedByteAr[pos++] = (byte) (input.charAt(i) & 0xFF);			
			} else {
				encodedByteAr[pos++] = (byte) 0;			
				encodedByteAr[pos++] = (byte) input.charAt(i);							
			}
		}

		// pos always ends at the array length, so this copy keeps every byte.
		encodedByteAr = Arrays.copyOfRange(encodedByteAr, 0, pos);
		
		return Base64.getEncoder().encodeToString(encodedByteAr);
	}

	public static String encodeBase64(ByteArrayOutputStream baos) {
		return new String(Base64.getEncoder().encode(baos.toByteArray()));
	}
	
	public static List<String> splitStringIntoList(final String str) {
		return splitStringIntoList(str, ",");
	}
	
	public static List<String> splitStringIntoListByNL(final String str) {
		// This regex accepts "\r\n", "\n" and a lone "\r" as line breaks.
		return splitStringIntoList(str, "\\r?\\n|\\r");
	}
	
	public static List<String> splitStringIntoList(final String str, final String delimiter) {
		if (str == null) {
			return null;
		}
		
		// String.split drops trailing empty strings, and Arrays.asList returns a list of fixed
		// size.
		return Arrays.asList(str.split(delimiter));
	}
	
	public static int countChar(String str, char c) {
		int count = 0;

		// After a match i points at that char and the i++ steps past it, so every occurrence is
		// counted once.
		for (int i = 0; (i = str.indexOf(c, i)) != -1; i++) {
			count++;
		}
		
		return count;
	}
}
