/*
 * Subclasses the support FileProvider, adding no behaviour of its own.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
