/*
 * Produces a Bitmap whose longer side is at most size. It reads the bounds first, decodes with a
 * power-of-two sample so the full-size image is never held, then scales exactly; any failure to
 * read surfaces as IOException.
 */
package br.com.priteza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lê a imagem de um arquivo reduzida de modo que o lado maior tenha no máximo o tamanho pedido.
 */
public class BitmapScaler {
	private Bitmap scaled;

	public BitmapScaler(File file, int size) throws IOException {
		// Lê primeiro só as dimensões, para decodificar a foto da câmera já reduzida
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(file, options);
		// Bounds of 0 or less mean the decoder couldn't read the file as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Não foi possível ler a imagem " + file.getPath());
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample while the sampled longer side would still reach size. For 3264x2448
		// and size 800, 1632 and 816 pass but 408 doesn't, so inSampleSize ends at 4 and the
		// decode gives about 816x612.
		while (longer / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(file, options);
		if (bitmap == null) {
			throw new IOException("Não foi possível ler a imagem " + file.getPath());
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > size) {
			// Integer math keeps the aspect ratio: 816x612 with size 800 becomes 800x600.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longer, bitmap.getHeight() * size / longer, true);
		}
		scaled = bitmap;
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public Bitmap getScaled() {
		return scaled;
	}
}
