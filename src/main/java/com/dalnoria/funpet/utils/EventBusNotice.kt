/*
 * Defines the message classes that screens exchange. Each one extends Event, which records the
 * object that raised it, and a few also carry a payload: an image list, a single image, a tab
 * index or a list position. A receiver tells messages apart by their concrete class, so adding a
 * message means adding a subclass here.
 */
package com.dalnoria.funpet.utils

import com.dalnoria.funpet.sql.ImageBean

class EventBusNotice {

    /**
     * Open so that every nested message can extend it, and typed Any so that any object can stand
     * as the sender.
     */
    open class Event(val source: Any)

    /**
     * imageList is a var, so a receiver can reassign the list on the same event object.
     */
    class RefreshPetImages(source: Any, var imageList: List<ImageBean>) : Event(source)

    class FinishPictureSelectActivity(source: Any) : Event(source)

    class RefreshSqlPetImages(source: Any) : Event(source)

    class OnDeleteImageClick(source: Any) : Event(source)

    class OnDeleteImagesClick(source: Any) : Event(source)

    class RefreshHeadImg(source: Any, var image: ImageBean) : Event(source)

    class MainActivityTabClick(source: Any, var index: Int) : Event(source)

    class NoticeChanged(source: Any) : Event(source)

    class RefreshMe(source: Any) : Event(source)
    /**
     * Unlike the other payloads in this file, position is a read-only val.
     */
    class RefreshMyPosts(source: Any,val position:Int) : Event(source)
    class RefreshMessage(source: Any) : Event(source)
    class RefreshCommunity(source: Any) : Event(source)

    class EditImageEvent(source: Any) : Event(source)

    class ImageEditFinish(source: Any) : Event(source)

    class DoShareToCommunityAction(source: Any) : Event(source)

    class DoPostAction(source: Any) : Event(source)

    class WebViewRefreshOrder(source: Any) : Event(source)

    class WebViewLogin(source: Any) : Event(source)
    class CheckOrderRes(source: Any) : Event(source)
    class PaymentSuccess(source: Any) : Event(source)

    class RefreshPaymentStatus(source: Any) : Event(source)
    class RefreshList(source: Any) : Event(source)
    class RefreshWikiList(source: Any) : Event(source)

}
