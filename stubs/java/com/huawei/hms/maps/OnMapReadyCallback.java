// Stand-in for HMS Map Kit's OnMapReadyCallback: receives the map once the fragment has made it.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {

    void onMapReady(HuaweiMap huaweiMap);
}
