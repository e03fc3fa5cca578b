package br.com.priteza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Lê a imagem de um arquivo reduzida de modo que o lado maior tenha no máximo o tamanho pedido.
 */
public class BitmapScaler {
	private Bitmap scaled;

	public BitmapScaler(File file, int size) throws IOException {
		// Lê primeiro só as dimensões, para decodificar a foto da câmera já reduzida
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Não foi possível ler a imagem " + file.getPath());
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			throw new IOException("Não foi possível ler a imagem " + file.getPath());
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > size) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longer, bitmap.getHeight() * size / longer, true);
		}
		scaled = bitmap;
	}

	public Bitmap getScaled() {
		return scaled;
	}
}
