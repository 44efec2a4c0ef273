// The game page's side of the bridge: the codes and callbacks the app calls back with javascript: URLs.
var RSDKCode = {
    RET_LOGIN_SUCCESS: 1, RET_LOGIN_FAIL: 2, RET_LOGIN_CANCEL: 3, RET_LOGOUT_SUCCESS: 4, RET_LOGOUT_FAIL: 5,
    RET_PAY_SUCCESS: 10, RET_PAY_FAIL: 11, RET_PAY_CANCEL: 12, RET_SHARE_SUCCESS: 20, RET_SHARE_FAIL: 21,
    RET_WEBSOCKET_CONNECT_SUCCEED: 30, RET_WEBSOCKET_CONNECT_FAIL: 31, RET_WEBSOCKET_CONNECT_DIS: 32,
    RET_WEBSOCKET_RECEIVE_MSG_SUCCEED: 33, RET_WEBSOCKET_ERROR: 34, RET_WEBSOCKET_CONNECT_TIMEOUT: 35
};
var RSDKClient = new Proxy({}, {
    get: function (target, name) {
        return function () {
            var line = document.createElement("div");
            line.textContent = name + " " + Array.prototype.join.call(arguments, " ");
            document.getElementById("log").appendChild(line);
        };
    }
});
document.addEventListener("DOMContentLoaded", function () {
    RSDKPlatformAppInterface.onDOMContentLoaded();
    RSDKPlatformAppInterface.login("{}");
});
