package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v4.c.h;

public class GenericFileProvider extends h {}
