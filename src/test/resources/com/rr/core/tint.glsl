#vertex
#version 330 core
#include <shift>
layout(location = 0) in vec3 in_position;
void main(void) { gl_Position = shift(in_position); }
#fragment
#version 330 core
#include <shift>
uniform vec4 un_colour;
uniform float un_scale[2];
uniform mat4 un_matrix;
uniform int un_flag;
out vec4 out_colour;
void main(void) { out_colour = shift(un_colour) * un_scale[1] * un_matrix[0][0] * float(un_flag); }
