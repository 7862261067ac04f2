package com.bq.camera3.camera.analytics.photo
