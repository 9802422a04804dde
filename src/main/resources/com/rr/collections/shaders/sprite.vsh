#version 330 core

layout(location = 0) in vec3 in_position;
layout(location = 1) in vec4 in_color;
layout(location = 2) in vec2 in_uv;
layout(location = 3) in float in_texture;

uniform mat4 un_projection;
uniform mat4 un_view;

out vec4 pass_color;
out vec2 pass_uv;
out float pass_texture;

void main(void) {
	gl_Position = un_projection * un_view * vec4(in_position, 1.0);
	// The packed 0xAARRGGBB int lies in memory little-endian, as the bytes B, G, R, A.
	pass_color = in_color.bgra;
	pass_uv = in_uv;
	pass_texture = in_texture;
}
