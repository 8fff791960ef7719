package com.alrenor.alrenor.messages;

import android.support.v4.content.FileProvider;

/**
 * Serves OptionDialog's shared cards under the authority sa.dalroren.alrenor.fileprovider. The
 * support library's FileProvider reads its paths for one authority only, so the adapter's
 * authority and this one are declared as two providers, this one under its own class.
 */
public class CardFileProvider extends FileProvider {
}
