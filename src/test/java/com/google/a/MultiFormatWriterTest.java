package com.google.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.a.b.b;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

public class MultiFormatWriterTest {

  private static final Object[][] SAMPLES = {
    {a_2.EAN_8, "96385074"},
    {a_2.UPC_E, "05096893"},
    {a_2.EAN_13, "5901234123457"},
    {a_2.UPC_A, "485963095124"},
    {a_2.QR_CODE, "Hello, QR"},
    {a_2.CODE_39, "CODE39 TEST"},
    {a_2.CODE_93, "CODE93"},
    {a_2.CODE_128, "Code128 test"},
    {a_2.ITF, "00123456789012"},
    {a_2.PDF_417, "PDF417 sample"},
    {a_2.CODABAR, "123456"},
    {a_2.DATA_MATRIX, "DataMatrix"},
    {a_2.AZTEC, "Aztec code"},
  };

  private static Result decode(b m, BarcodeFormat format) throws Exception {
    int pad = 20;
    int w = m.c() + 2 * pad;
    int h = m.d() + 2 * pad;
    int[] px = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        boolean set = x >= pad && y >= pad && x < w - pad && y < h - pad && m.a(x - pad, y - pad);
        px[y * w + x] = set ? 0xFF000000 : 0xFFFFFFFF;
      }
    }
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
    return new MultiFormatReader().decode(bitmap, hints);
  }

  @Test
  public void everyFormatRoundTripsThroughZxingReader() throws Exception {
    for (Object[] s : SAMPLES) {
      a_2 format = (a_2) s[0];
      String contents = (String) s[1];
      BarcodeFormat zx = BarcodeFormat.valueOf(format.name());
      Result r = decode(new e_2().a(contents, format, 300, 150, null), zx);
      assertEquals(format.name(), contents, r.getText());
      assertEquals(zx, r.getBarcodeFormat());
    }
  }

  @Test
  public void marginHintReachesWriter() {
    b plain = new e_2().a("x", a_2.QR_CODE, 0, 0, null);
    b tight = new e_2().a("x", a_2.QR_CODE, 0, 0, Collections.singletonMap(c_2.MARGIN, 0));
    assertEquals(29, plain.c());
    assertEquals(21, tight.c());
    assertEquals(21, tight.d());
  }

  @Test
  public void maxiCodeHasNoEncoder() {
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> new e_2().a("x", a_2.MAXICODE, 100, 100, null));
    assertTrue(e.getMessage().startsWith("No encoder available for format"));
  }
}
