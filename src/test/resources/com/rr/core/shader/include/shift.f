vec4 shift(vec4 colour) { return colour.bgra; }
