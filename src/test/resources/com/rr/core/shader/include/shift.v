vec4 shift(vec3 position) { return vec4(position.xy * 0.5, position.z, 1.0); }
