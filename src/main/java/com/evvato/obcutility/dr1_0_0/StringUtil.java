package com.evvato.obcutility.dr1_0_0;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringUtil {
  /**
   * Decodes SNAPI header.
   * Getting 'cmd' portion of the SNAPI command. 
   * @param data string containing SNAPI command data
   * @return String "cmd" portion of the SNAPI command
   */
  public static final String getSnapiHeader(String data) {
    // Splits at the first dash only, so "CMD-a,b" gives "CMD"; without a dash the whole string is
    // the header.
    int idx = data.indexOf("-");
    if (idx == -1) {
      idx = data.length();
    }
    return data.substring(0, idx);
  }

  /**
   * Decodes SNAPI parameters.
   * @param data string containing SNAPI command data
   * @return ArrayList ArrayList of string parameters from the SNAPI command, or null if the
   * command contains no '-' separator.
   */
  public static final ArrayList getSnapiParams(String data) {
    int idx = data.indexOf("-");
    if (idx == -1) {
      return null;
    }

    // Later dashes stay in the parameter text, since only the first dash separates header from
    // parameters.
    String args = data.substring(idx+1);
    return StringUtil.unescapeParameters(args);
  }

  /**
   * Decodes SNAPI parameter string - it unwraps strings enclosed in double quotes.
   *
   * Example:
   *    parameter1,"parameter ""2"" is here, ",parameter 3,
   *
   * In the example parameter 2 starts and ends with the double quote.
   * Also note a double quote which is part of parameter 2
   * is escaped by doubling it.
   *
   * Another important notion. If a parameter is enclosed in double quotes this MUST mean that
   * the string contains a comma inside. If there is no comma, then there is no point to escape
   * the string.
   *
   * Above example results in the parameters:
   *   parameter1
   *   parameter "2" is here, 
   *   parameter 3
   *
   * @param value string to be parsed
   * @return ArrayList ArrayList of string parameters from the SNAPI command. If there are
   * no parameters, or a quote is left unclosed, an empty ArrayList is returned.
   */
  public static final ArrayList unescapeParameters(String value) {
    if(value == null)
      return new ArrayList(0);
    int length = value.length();
    if(length == 0)
      return new ArrayList(0);
    ArrayList result = new ArrayList();
    // One output char per input char at most, so the input length always suffices.
    char[] param = new char[value.length()];

    int paramPos = 0;
    int quotePos = -1;
    char c;
    boolean transformed = false;
    for(int i = 0; i < length; ++ i) {
      c = value.charAt(i);
      if(c == '"') {
        transformed = true;
        if(i + 1 < length) {
          char lookaheadc;
          // A doubled quote becomes one literal quote and does not open or close quoting.
          if((lookaheadc = value.charAt(i + 1)) == '"') {
            param[paramPos ++] = lookaheadc;
            ++ i;
            continue;
          }
        }
        if(quotePos < 0)
          quotePos = i;
        else
          quotePos = -1;
      } else if(c == ',' || c == '\n') {
        transformed = true;
        if(quotePos < 0) {
          // An empty field between separators is kept, so "a,,b" gives "a", "", "b".
          result.add(String.valueOf(param, 0, paramPos));
          paramPos = 0;
        } else {
          param[paramPos ++] = c;
        }
      } else {
        param[paramPos ++] = c;
      }
    }

    // Text with no quote, comma or newline is returned as one parameter unchanged. A trailing
    // separator adds no empty parameter, so "a,"b,c"," gives "a" and "b,c".
    if(!transformed)
      result.add(value);
    else if(paramPos > 0)
      result.add(String.valueOf(param, 0, paramPos));

    // A quote still open at the end discards every parameter parsed so far.
    if(quotePos >= 0) {
      return new ArrayList(0);
    }
    return result;
  }

  /**
   * Escapes a parameter: every double quote in the string is doubled, and if a comma
   * character is found the whole string is enclosed in double quotes.
   *
   * Example:
   *    parameter "1", here   becomes   "parameter ""1"", here"
   *    parameter "1" here    becomes   parameter ""1"" here
   *
   * @param strValue The string parameter to be fixed.
   * @return The string escaped.
   */
  public static final String escapeParameter(String strValue) {
    if(strValue == null)
      return "";
    boolean hasComma = false;

    int strValueLength = strValue.length();

    // Worst case is every character a quote, doubled, plus the two enclosing quotes.
    int resultCapacity = strValueLength * 2 + 2;
    char result[] = new char[resultCapacity];

    for(int i = 0; i < resultCapacity; ++ i) {
      result[i] = '"';
    }

    // Index 0 and the slot after the last character stay double quotes; they are only
    // kept in the result when the string contains a comma. Skipping a slot before a
    // double quote leaves the prefilled quote there, which doubles it.
    int pos = 1;
    char c;
    for(int i = 0; i < strValueLength; ++ i, ++ pos) {
      c = strValue.charAt(i);

      if (!hasComma) {
        hasComma = c == ',';
      }

      if (c == '"') {
        ++ pos;
      }

      result[pos] = c;
    }

    // Example: "a,b" ends with pos 4, so 5 chars from index 0 give "a,b" in quotes; x"y without a
    // comma gives x""y from index 1.
    return String.valueOf(result,
                          hasComma ? 0 : 1,
                          hasComma ? pos + 1 : pos - 1);
  }

  /**
   * Parse in a string based given characters. This method will parse in a string based given
   * some characters given. The string created will contain no delimiters.
   * @param data The string data to be parsed.
   * @param delim The delimiter string to be used for parsing.
   * @return The array of the parsed strings.
   */
  public static final String[] parse(String data, String delim) {
    // Every character of delim is a separator, and runs of separators produce no empty tokens.
    StringTokenizer tokenizer = new StringTokenizer(data, delim);

    // Counting first sizes the array exactly before the tokens are read.
    String value[] = new String[tokenizer.countTokens()];
    int count = 0;
    while (tokenizer.hasMoreTokens()) {
      value[count++] = tokenizer.nextToken();
    }
    return value;
  }

  /**
   * Gets the right string of the original string.
   * @param str The original string to find what's to the right of.
   * @param search The string to search for and find.
   * @return The string that is to the right of the first match of the search string, or the empty
   * string if there is no match.
   */
  public static final String getRightString(String str, String search) {
    int totalLen = str.length();
    int frontLen = str.indexOf(search);
    if (frontLen < 0)
      return "";
    frontLen += search.length();

    return rightString(str, totalLen - frontLen);
  }

  /**
   * Gets the right most portion of the string depending on the count.
   * @param str The string to get the right most characters from.
   * @param count How many character from the end to be return to the caller.
   * @return All of the right characters or the empty string if empty.
   */
  public static final String rightString(String str, int count) {
    int len = str.length() - count;

    // A count beyond the string length returns the whole string; the count must not be negative.
    if (len < 0)
      len = 0;

    return str.substring(len);
  }
} // end class
