/* Stand-in for cocos2d-x's CocosDenshion sound library: loaded by x_zombie, it plays nothing. */
