/*
 * Subclasses the androidx FileProvider unchanged, so a separate provider class can be registered
 * for its own authority.
 */
package main.com.advertisement.uniad.tengxun;

import androidx.core.content.FileProvider;

public class TengXunFileProvider extends FileProvider {

}
