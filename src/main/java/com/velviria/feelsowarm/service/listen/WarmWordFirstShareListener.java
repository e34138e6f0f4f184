package com.velviria.feelsowarm.service.listen;

public interface WarmWordFirstShareListener {

    void onShare(int index);

}
