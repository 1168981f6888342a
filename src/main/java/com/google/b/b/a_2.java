/*
 * Checks that the request is non-empty, asks for QR_CODE and has non-negative sizes, then takes
 * the error-correction level from the hints (L when none is given). c_2.a fills an f from the
 * content, and the f's cell grid is scaled into a new b_2. The private a sizes the output to fit
 * the grid plus four cells on each side, picks one whole-number scale and centers the grid.
 */
package com.google.b.b;

import com.google.b.a.b_2;
import com.google.b.b.b.f;
import com.google.b.c_2;

import java.util.Map;

public final class a_2
{
  public b_2 a(String content, com.google.b.a_2 format, int desiredWidth, int desiredHeight, Map<com.google.b.b_2, ?> hints)
    throws c_2
  {
    if (content.length() == 0)
      throw new IllegalArgumentException("Found empty contents");
    if (format != com.google.b.a_2.QR_CODE)
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    if ((desiredWidth < 0) || (desiredHeight < 0))
      throw new IllegalArgumentException("Requested dimensions are too small: " + desiredWidth + 'x' + desiredHeight);
    com.google.b.b.a.a_2 errorCorrectionLevel = com.google.b.b.a.a_2.L;
    if ((hints != null) && ((
      (com.google.b.b.a.a_2)hints.get(com.google.b.b_2.ERROR_CORRECTION)
      ) != null)) {
      errorCorrectionLevel = ((com.google.b.b.a.a_2)hints.get(com.google.b.b_2.ERROR_CORRECTION));
    }
    f dccode = new f();
    com.google.b.b.b.c_2.a(content, errorCorrectionLevel, hints, dccode);

    return a(dccode, desiredWidth, desiredHeight);
  }

  private static b_2 a(f code, int desiredWidth, int desiredHeight)
  {
    com.google.b.b.b.b_2 input = code.g();
    if (input == null) {
      throw new IllegalStateException();
    }

    int inputWidth = input.b();
    int inputHeight = input.a();

    int qrWidth = inputWidth + 8;
    int qrHeight = inputHeight + 8;
    int outputWidth = Math.max(desiredWidth, qrWidth);
    int outputHeight = Math.max(desiredHeight, qrHeight);

    // This is the largest whole scale that fits both axes; for a 21x21 grid and a 100x100 request,
    // qrWidth is 29 and the scale is 100/29 = 3.
    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);

    // Leftover space is split evenly, so in that example the left padding is (100 - 21*3)/2 = 18.
    int leftPadding = (outputWidth - inputWidth * multiple) / 2;
    int topPadding = (outputHeight - inputHeight * multiple) / 2;

    b_2 output = new b_2(outputWidth, outputHeight);

    int y = 0; for (int yOutput = topPadding; y < inputHeight; y++) {
      for (int x = 0; x < inputWidth; x++)
      {
        if (input.a(x, y) == 1) {
          output.a(leftPadding + x * multiple, yOutput, multiple, multiple);
        }
      }
      yOutput += multiple;
    }

    return output;
  }
}
