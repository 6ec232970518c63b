package com.selretor.loco2.web_view

/*

spaLoadingFinished
hideLoader
showLoader {type} -> processing_order -> Processing Order, booking -> Adding to Basket, processing_payment -> Processing Payment
updateUserData {data}
pushNotifications {json: string} Json array with {type, message}
setOverlayTitleBar {visible, title}
getPushNotificationsState
requestPushNotificationsAuthorization
newAssetsAvailable

 */
