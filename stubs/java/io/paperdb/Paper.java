// Stand-in for Paper (io.paperdb), which is not served: the default book, kept under the app's files dir.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

	private static Book sBook;

	public static void init(Context context) {
		sBook = new Book(new File(context.getFilesDir(), "paper"));
	}

	public static Book book() {
		return sBook;
	}
}
