package com.pelderen.livewallpaper.tb_wallpaper.net;

import c.b.f;
import c.b.t;
import c.b_2;

public interface Api {

    @f(a = "/download")
    b_2<Void> getRealTimeDownloads(
            @t(a = "c") String country, @t(a = "l") String language,
            @t(a = "t") int theme, @t(a = "bv") int buildVersion,
            @t(a = "ds") String deviceSpec, @t(a = "aid") String androidId);

}
