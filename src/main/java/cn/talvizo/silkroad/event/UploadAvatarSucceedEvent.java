package cn.talvizo.silkroad.event;

import android.graphics.Bitmap;

/**
 * 功能描述: 上传头像成功事件
 */
public class UploadAvatarSucceedEvent
{
    private Bitmap bm;

    public UploadAvatarSucceedEvent(Bitmap bm)
    {
        this.bm = bm;
    }

    /**
     * Returns the uploaded avatar bitmap carried by this event.
     */
    public Bitmap getAvatar()
    {
        return bm;
    }
}
