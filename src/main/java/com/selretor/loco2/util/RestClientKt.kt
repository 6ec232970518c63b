package com.selretor.loco2.util
